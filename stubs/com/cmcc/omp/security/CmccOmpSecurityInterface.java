// Stand-in for China Mobile's security library: only its version is asked for.
package com.cmcc.omp.security;

public class CmccOmpSecurityInterface
{
    public static String getVersion()
    {
        return "stand-in";
    }
}
