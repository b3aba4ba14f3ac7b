// Stand-in for DBFlow's IProperty, not the library: the type of the adapters' column lists.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
}
