package br.com.raldazo.taxifonedriver.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * An entry of the generate-job option tree (level 1, level 2, unit, department). Spinners show it
 * through toString.
 */
public abstract class Level implements Serializable {

    private String id;

    @SerializedName("nome")
    private String name;

    public String getId() {
        return id;
    }

    /**
     * The entries of the next level under this one.
     */
    public abstract List<? extends Level> getChildren();

    @Override
    public String toString() {
        return name;
    }
}
