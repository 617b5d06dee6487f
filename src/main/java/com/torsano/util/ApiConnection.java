/*
 * Chooses one connection entry from two JSON copies kept in default shared preferences, one
 * written by ApiInfoLoader and one by TagManagerLoader, and exposes that entry's flags and API
 * address. The constructor loads and picks the entry at once, so each instance reflects the values
 * stored at the moment it was built. getApiUrl may swap the host for a resolved IP address and
 * records both in originalHost and resolvedIp. isApiAddressChanged reads that record, so it
 * returns false on an instance whose getApiUrl has not run with pre-resolution.
 */
package com.torsano.util;

import android.content.Context;

import com.dramezo.api.dto.ApiConnectionInfo;
import com.dramezo.api.dto.ApiConnectionInfoEntry;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.torsano.ApiManager;
import com.torsano.util.jsonrpc.JsonUtil;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Map;

public class ApiConnection {

    Context appContext;
    private ApiConnectionInfoEntry countryInfo;
    private String countryCode;
    private String originalHost;
    private String resolvedIp;

    private ApiConnection(Context context) {
        appContext = context.getApplicationContext();
        loadConnectionInfo();
    }

    /**
     * No instance is cached; each call builds a new object and parses the stored JSON again.
     */
    public synchronized static ApiConnection getInstance(Context context) {
        return new ApiConnection(context);
    }

    private void loadConnectionInfo() {
        ApiConnectionInfo treviInfo = null;
        ApiConnectionInfo tmInfo = null;
        String treviJson = ApiInfoLoader.getStoredConnectionInfo(appContext);
        if (treviJson != null) {
            treviInfo = parseConnectionInfo(treviJson);
        }
        String tmJson = TagManagerLoader.getStoredValue(appContext, "AZAR-Val-apiConnectionInfo");
        if (tmJson != null) {
            tmInfo = parseConnectionInfo(tmJson);
        }
        // The tag-manager copy wins only when it has a version and the ApiInfoLoader copy has none
        // or a strictly lower one. For example, ApiInfoLoader version 3 against tag-manager 2 or 3
        // keeps the ApiInfoLoader copy, while against 4 the tag-manager copy is used. The two
        // copies are applied differently: the ApiInfoLoader copy takes its first entry whatever
        // the country, and the tag-manager copy is matched by country code.
        if (tmInfo == null || tmInfo.getAlternativeUrlVersion() == null) {
            applyFirstCountryInfo(treviInfo);
        } else {
            // Compare version numbers before applying
            if (treviInfo == null || treviInfo.getAlternativeUrlVersion() == null) {
                applyCountryInfo(tmInfo);
            } else if (treviInfo.getAlternativeUrlVersion() >= tmInfo.getAlternativeUrlVersion()) {
                applyFirstCountryInfo(treviInfo);
            } else {
                applyCountryInfo(tmInfo);
            }
        }
    }

    public boolean hasCountryInfo() {
        return countryInfo != null;
    }

    public boolean isDomainValidationEnabled() {
        return countryInfo != null && countryInfo.isDomainNameValidation();
    }

    public boolean isCustomCaRootEnabled() {
        return countryInfo != null && countryInfo.isCustomCaRoot();
    }

    public boolean isApiAddressChanged() {
        boolean ret = false;
        // A failed DNS lookup is printed and reported as unchanged.
        if (countryInfo != null && countryInfo.isDnsPreResolution() && originalHost != null && resolvedIp != null) {
            try {
                if (!hostMatches(originalHost, resolvedIp)) {
                    ret = true;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Returns null when no entry was chosen; with pre-resolution on, a failed lookup propagates as
     * UnknownHostException.
     */
    public String getApiUrl() throws UnknownHostException {
        String apiUrl = null;
        if (countryInfo != null) {
            if (countryInfo.isDnsPreResolution()) {
                apiUrl = applyDnsPreResolution(countryInfo.getApiAddress());
            } else {
                apiUrl = countryInfo.getApiAddress();
            }
        }
        return apiUrl;
    }

    /**
     * Any IPv4 address wins. Only when there is none and the first address is IPv6 is that address
     * wrapped in brackets for use in a URL, such as [2001:db8::1]; otherwise the result is null.
     */
    private String resolveHostAddress(String host) throws UnknownHostException {
        String ret = null;
        InetAddress[] addresses = InetAddress.getAllByName(host);
        for (InetAddress a : addresses) {
            if (a instanceof Inet4Address) {
                ret = a.getHostAddress();
                break;
            }
        }
        // iPv6 check
        if (ret == null && addresses.length > 0 && addresses[0] instanceof Inet6Address) {
            ret = "[" + addresses[0].getHostAddress() + "]";
        }
        return ret;
    }

    private boolean hostMatches(String host, String orgAddress) throws UnknownHostException {
        boolean ret = false;
        InetAddress[] addresses = InetAddress.getAllByName(host);
        for (InetAddress a : addresses) {
            // Both plain and bracketed forms are compared, so a recorded IPv6 value in brackets
            // can still match.
            if (a.getHostAddress().equals(orgAddress) || ("[" + a.getHostAddress() + "]").equals(orgAddress)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private String applyDnsPreResolution(String orgApiAddress) throws UnknownHostException {
        String apiAddress = orgApiAddress;

        URI uri = URI.create(orgApiAddress);
        String hostAddress = resolveHostAddress(uri.getHost());
        if (hostAddress != null) {
            originalHost = uri.getHost();
            resolvedIp = hostAddress;
            apiAddress = apiAddress.replace(uri.getHost(), hostAddress);
        }
        return apiAddress;
    }

    public void applyCountryInfo(ApiConnectionInfo info) {
        if (info != null) {
            String currentCountry = ApiManager.getCurrentCountryCode();
            // An exact match on the current country code beats the ALL entry; with neither
            // present, the entry chosen earlier stays in place.
            if (info.getAppliedCountries().containsKey(currentCountry)) {
                countryInfo = info.getAppliedCountries().get(currentCountry);
                countryCode = currentCountry;
            } else if (info.getAppliedCountries().containsKey("ALL")) {
                countryInfo = info.getAppliedCountries().get("ALL");
                countryCode = "ALL";
            }
        }
    }

    public void applyFirstCountryInfo(ApiConnectionInfo info) {
        if (info != null) {
            // An empty map clears the entry but leaves countryCode unchanged, and a null info
            // changes nothing. Which entry counts as first follows the map's iteration order.
            if (info.getAppliedCountries().isEmpty()) {
                countryInfo = null;
            } else {
                for (Map.Entry<String, ApiConnectionInfoEntry> entry : info.getAppliedCountries().entrySet()) {
                    countryCode = entry.getKey();
                    countryInfo = entry.getValue();
                    break;
                }
            }
        }
    }

    /**
     * Parse failures are printed and yield null, which loadConnectionInfo treats like a missing
     * copy.
     */
    private static ApiConnectionInfo parseConnectionInfo(String connectionInfo) {
        try {
            return JsonUtil.fromJson(connectionInfo, ApiConnectionInfo.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
