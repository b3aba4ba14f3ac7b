// Stand-in for DBFlow's BaseModel, not the library: a model that saves itself through its adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;

public class BaseModel {

    public boolean save() {
        return getModelSaver().save(this);
    }

    public boolean update() {
        return getModelSaver().update(this);
    }

    public boolean delete() {
        return getModelSaver().delete(this);
    }

    @SuppressWarnings("unchecked")
    private ModelSaver<BaseModel> getModelSaver() {
        return ((ModelAdapter<BaseModel>) FlowManager.getInstanceAdapter(getClass())).getModelSaver();
    }
}
