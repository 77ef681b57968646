/*
 * Serializable event record holding an id, a time string and a string map of parameters under
 * pramas.
 */
package app.api.service.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 行为统计事件
 */
public class EventRecordEntity implements Serializable {
    public String eventId;
    public String eventTime;
    public HashMap<String, String> pramas;
}
