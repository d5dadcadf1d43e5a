package com.cynedor.util;

import static com.cynedor.util.AppLog.rootLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Vector;

public class LocalAddresses {

    private static final String[] strings;

    static {
        // Packed strings: the first chunk length is given here, every further chunk is preceded by its length
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0003';
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 111;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 45;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (11 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
            } else {
                strings = decoded;
                break;
            }
        }
    }

    public LocalAddresses() {
    }

    public static String[] getLocalAddresses() {
        String homeDir = BackgroundTask.getHomeDir();
        Vector list = new Vector();

        try {
            Enumeration e = NetworkInterface.getNetworkInterfaces();

            while (e.hasMoreElements()) {
                Enumeration i = ((NetworkInterface) e.nextElement()).getInetAddresses();

                while (i.hasMoreElements()) {
                    InetAddress address = (InetAddress) i.nextElement();

                    if (address.isSiteLocalAddress()) {
                        String s2 = address.getHostAddress();
                        String s3 = address.getHostName();

                        if (!list.contains(s2)) {
                            if (!StringUtil.isBlank(s3)) {
                                s2 = s3 + strings[0] + s2;
                            }

                            rootLog.debug(strings[2] + s2);
                            list.addElement(s2);
                        }
                    }

                    if (homeDir != null) {
                        break;
                    }
                }

                if (homeDir != null) {
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int nUri = list.size();

        if (nUri == 0) {
            return new String[]{strings[1]};
        }
        String[] m_uriList = new String[nUri];
        list.toArray(m_uriList);
        return m_uriList;
    }

}
