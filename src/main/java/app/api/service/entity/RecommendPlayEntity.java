/*
 * Recommended play entry with an int id and the isHot and playName strings, which default to "".
 */
package app.api.service.entity;

public class RecommendPlayEntity {

    public int id;
    public String isHot = "";
    public String playName = "";
}
