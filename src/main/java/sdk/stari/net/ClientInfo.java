/*
 * Holds eight client description strings that Stream.setClientInfo encodes with getBytes and hands
 * to the native layer, so none of them may be null at that point.
 */
package sdk.stari.net;

public class ClientInfo {
    public String uid;
    public String token;
    public String version;
    public String sversion;
    public String reachability;
    public String device;
    public String carrier;
    public String language;

    public ClientInfo(
                      String uid,
                      String token,
                      String version,
                      String sversion,
                      String reachability,
                      String device,
                      String carrier,
                      String language) {

        this.uid = uid;
        this.token = token;
        this.version = version;
        this.sversion = sversion;
        this.reachability = reachability;
        this.device = device;
        this.carrier = carrier;
        this.language = language;
    }
}
