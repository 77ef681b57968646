/*
 * Response envelope with no defaults. Every request2 handler reads its result string, either
 * parsing it or forwarding it unchanged.
 */
package app.api.service.entity;

public class BaseEntity {
    public String apiUrl;
    public String appUrl;
    public String biUrl;
    public String htmlUrl;
    public String result;
    public int state;
    public String uniqueID;
    public String serverTime;
    public String userState;
}
