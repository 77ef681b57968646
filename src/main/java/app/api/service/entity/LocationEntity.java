/*
 * Region record with id, parent id, level, sort, state, names and area code, all Strings
 * defaulting to "".
 */
package app.api.service.entity;

public class LocationEntity {

    public String id = "";
    public String pId = "";
    public String level = "";
    public String sort = "";
    public String state = "";
    public String name = "";
    public String fname = "";
    public String area_code = "";
}
