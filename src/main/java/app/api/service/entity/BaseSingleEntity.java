/*
 * Serializable id and description pair. The no-argument constructor leaves both fields null, and
 * the two-argument one sets them directly.
 */
package app.api.service.entity;

import java.io.Serializable;

public class BaseSingleEntity implements Serializable{

    public BaseSingleEntity() {
    }

    public  BaseSingleEntity(String object_id,String object_desc){
        this.object_id = object_id;
        this.object_desc = object_desc;

    }
    public String object_id;
    public String  object_desc;
}
