/*
 * Serializable category record carrying only its name.
 */
package app.api.service.entity;

import java.io.Serializable;

/**
 * 分类
 */
public class CategorylistEntity implements Serializable {
    public String name;
}
