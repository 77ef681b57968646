/*
 * Empty Serializable type that declares no fields or methods of its own.
 */
package app.api.service.entity;

import java.io.Serializable;

public class BasicEntity implements Serializable {
}
