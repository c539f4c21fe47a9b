package common.framework.base.bean;

import com.google.gson.Gson;

/**
 * Parent of the report beans; toJson gives the request body with each field under its
 * SerializedName.
 */
public class BaseBean {

    /**
     * A new Gson is made for each call; null fields are left out, as Gson does by default.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
