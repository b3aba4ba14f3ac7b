package br.com.raldazo.taxifonedriver.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The last level of the tree; its cost centers come after it.
 */
public class Department extends Level {

    @SerializedName("centrosDeCusto")
    public List<String> costCenters;

    public List<String> getCostCenters() {
        return costCenters;
    }

    /**
     * No level follows a department.
     */
    @Override
    public List<? extends Level> getChildren() {
        return null;
    }
}
