/*
 * Static front to the native stream layer. It keeps one access host per stream type and mirrors
 * each change into the native host list. It also forwards client info, host tables, flag options
 * and player registration as byte arrays. Host reads and writes are synchronized on the class.
 */
package sdk.stari.net;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class Stream {
    public enum Type {
        LIVE,
        KTV
    }

    /**
     * One normalized host string per Type; an entry exists only after the native add reported
     * success.
     */
    private static Map<Type, String> _streamHosts = new HashMap<>();

    public static synchronized boolean addStreamAccessHost(Type type, Uri host) {
        if (host == null || host.getScheme() == null || host.getAuthority() == null) {
            return false;
        }

        // Path, query and fragment are dropped, so URIs with the same scheme and authority count
        // as the same host.
        String hostString = host.getScheme() + "://" + host.getAuthority();

        String oldHost = _streamHosts.get(type);
        if (oldHost != null) {
            if (oldHost.equals(hostString)) {
                return true;
            } else {
                // The old host is removed natively and locally before the new one is added, so a
                // failed add leaves this type with no host.
                JNIStream.removeStreamAccessHost(oldHost.getBytes());
                _streamHosts.remove(type);
            }
        }

        boolean success = JNIStream.addStreamAccessHost(hostString.getBytes());
        if (success) {
            _streamHosts.put(type, hostString);
        }

        return success;
    }

    public static synchronized String getStreamAccessHost(Type type) {
        return  _streamHosts.get(type);
    }

    public static void setPlayerMaxTimeout(int secs) {
        String string = Integer.toString(secs);
        // The play access timeout and the session timeout both get the same value in seconds.
        JNIStream.setFlagsOption("kax_play_access_timeout".getBytes(), string.getBytes());
        JNIStream.setFlagsOption("kax_session_timeout".getBytes(), string.getBytes());
    }

    public static void setFlagsOption(String key, String value) {
        JNIStream.setFlagsOption(key.getBytes(), value.getBytes());
    }

    public static void setClientInfo(ClientInfo info) {
        JNIStream.setClientInfo(info.uid.getBytes(),
                info.token.getBytes(),
                info.version.getBytes(),
                info.sversion.getBytes(),
                info.reachability.getBytes(),
                info.device.getBytes(),
                info.carrier.getBytes(),
                info.language.getBytes());
    }

    public static void setHosts(String uid, String token, Map<String, String> hosts) {
        JNIStream.JNIHostInfo hostInfo = new JNIStream.JNIHostInfo();
        hostInfo.uid = uid;
        hostInfo.token = token;
        // Ids and urls go into parallel arrays at the same index, in the map's iteration order.
        hostInfo.hostids = new String[hosts.size()];
        hostInfo.hosturls = new String[hosts.size()];

        int index = 0;
        for (Map.Entry<String, String> entry: hosts.entrySet()) {
            hostInfo.hostids[index] = entry.getKey();
            hostInfo.hosturls[index] = entry.getValue();
            index++;
        }

        JNIStream.setHosts(hostInfo);
    }

    public static String getHosts(Map<String, String> hosts) {
        // The caller's map is emptied first and refilled from the native tables; the return value
        // is the uid they carry.
        hosts.clear();
        JNIStream.JNIHostInfo info = new JNIStream.JNIHostInfo();
        JNIStream.getHosts(info);

        for (int i = 0; i < info.hostids.length; ++i) {
            hosts.put(info.hostids[i], info.hosturls[i]);
        }

        return info.uid;
    }

    public static long registerPlayer(Object mediaPlayer, Type type, byte[] sessionKey) {
        String host = getStreamAccessHost(type);
        // 0 means no access host is set for this type, and nothing is registered natively.
        if (host == null) {
            return 0;
        }

        return JNIStream.register(mediaPlayer, host.getBytes(), sessionKey);
    }
}
