package KQQConfig;

import java.io.Serializable;

/** Stand-in for a server entry of the maker's config SDK (KQQConfig), which cannot be had. */
public class SsoServerInfo implements Serializable {
    public String ip;
    public int port;
    /** The mobile network (operator) code the server is for. */
    public String netCode;
}
