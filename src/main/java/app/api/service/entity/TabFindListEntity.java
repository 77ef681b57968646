package app.api.service.entity;

/**
 * Declares no fields or methods, so instances carry no data.
 */
public class TabFindListEntity {
}
