// Stand-in for Google Play services Places (AutocompleteFilter), not the library: a type the address search passes along; no rules are applied here.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
