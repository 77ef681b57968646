/*
 * Empty serializable entity with no fields or behavior.
 */
package app.api.service.entity;

import java.io.Serializable;

public class IconListEntity implements Serializable {
}
