package br.com.raldazo.taxifonedriver;

/**
 * Data-binding property ids. _all (0) is the id BaseObservable.notifyChange sends, which the
 * binding classes compare against.
 */
public class BR {
    public static final int _all = 0;

    public static final int companySpinnerAdapter = 1;

    public static final int vm = 2;
}
