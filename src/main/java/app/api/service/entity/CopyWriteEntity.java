/*
 * Pair of text fields, colors and texts, both defaulting to "".
 */
package app.api.service.entity;

public class CopyWriteEntity {

    public String colors = "";
    public String texts = "";
}
