package com.renratro.android.obfuscated;

import java.util.Locale;

/** Offers a correction for a mistyped common email domain, e.g. gmial.com to gmail.com. */
public final class EmailSuggester
{
    private static final String[] DOMAINS = {"gmail.com", "yahoo.com", "hotmail.com", "outlook.com", "aol.com", "icloud.com", "live.com", "msn.com", "comcast.net"};

    /** The address with its domain corrected, or the address unchanged when nothing fits. */
    public static String suggest(String email)
    {
        int at = email.lastIndexOf('@');
        if(at < 1)
        {
            return email;
        }
        String domain = email.substring(at + 1).toLowerCase(Locale.ROOT);
        for(String known : DOMAINS)
        {
            if(known.equals(domain))
            {
                return email;
            }
        }
        for(String known : DOMAINS)
        {
            if(distance(domain, known) == 1)
            {
                return email.substring(0, at + 1) + known;
            }
        }
        return email;
    }

    /** Edit distance, counting a swap of two neighbouring letters as one edit. */
    private static int distance(String a, String b)
    {
        int[][] d = new int[a.length() + 1][b.length() + 1];
        for(int i = 0; i <= a.length(); i++)
        {
            for(int j = 0; j <= b.length(); j++)
            {
                if(i == 0 || j == 0)
                {
                    d[i][j] = i + j;
                    continue;
                }
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + cost);
                if(i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2) && a.charAt(i - 2) == b.charAt(j - 1))
                {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[a.length()][b.length()];
    }
}
