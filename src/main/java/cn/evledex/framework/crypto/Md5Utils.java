package cn.evledex.framework.crypto;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils
{
    /**
     * Returns the digest as 32 lowercase hex characters, or null when no MD5 provider exists. A
     * null src throws.
     */
    private static String md5Hex(String src)
    {
        String ret = null;
        try
        {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] b = md5.digest(src.getBytes());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++)
            {
                // toHexString drops leading zeros, so byte 0x0A gives "a" and needs the "0" to
                // keep two digits.
                if (Integer.toHexString(0xFF & b[i]).length() == 1)
                {
                    sb.append("0").append(Integer.toHexString(0xFF & b[i]));
                }
                else
                {
                    sb.append(Integer.toHexString(0xFF & b[i]));
                }
            }
            ret = sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Gives "" rather than null when hashing fails.
     */
    public static String encodeMd5Upper(String src)
    {
        String data = md5Hex(src);
        String upper = "";
        if (!TextUtils.isEmpty(data))
        {
            upper = data.toUpperCase();
        }
        return upper;
    }
}
