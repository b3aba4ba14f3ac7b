/*
 * Unit entry of the option tree; its children, read from departamentos, are Department entries,
 * which end the tree.
 */
package br.com.raldazo.taxifonedriver.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Unit extends Level {

    @SerializedName("departamentos")
    private List<Department> children;

    @Override
    public List<Department> getChildren() {
        return children;
    }
}
