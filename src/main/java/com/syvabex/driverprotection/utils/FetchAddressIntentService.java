/*
 * Background worker that turns a LatLng into readable address text for AddressLauncher.
 * onHandleIntent reads the coordinate and the ResultReceiver from the Intent and asks Geocoder for
 * one match. It then sends either the joined address lines with code 0 or fallback text with code
 * 1 through deliverResult, which clears the stored receiver after sending.
 */
package com.syvabex.driverprotection.utils;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class FetchAddressIntentService extends IntentService {

    /**
     * Set for each intent in onHandleIntent and cleared by deliverResult, so a result goes only to
     * the receiver of the request being handled.
     */
    private ResultReceiver receiver;

    public FetchAddressIntentService() {
        super("FetchAddress");
    }

    // Writes the coordinates as degrees, minutes and seconds; used when geocoding fails.
    private final String formatLatLng(LatLng latLng) {
        StringBuilder sb = new StringBuilder();
        double d = latLng.latitude;
        if (d < 0) {
            sb.append("S ");
            d = -d;
        } else {
            sb.append("N ");
        }
        // Example: latitude -33.8688 gives S and 33 degrees, then 0.8688*60 = 52.128 gives 52
        // minutes, then 0.128*60 = 7.680 seconds, so the text starts S 33º52'7.680".
        int i = (int) d;
        sb.append(i);
        sb.append("\u00ba");
        double d2 = 60;
        double d3 = (d - i) * d2;
        int i2 = (int) d3;
        sb.append(i2);
        sb.append("'");
        Locale locale = Locale.ENGLISH;
        Object[] objArr = {Double.valueOf((d3 - i2) * d2)};
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
        String str = String.format(locale, "%.3f", Arrays.copyOf(objArr, objArr.length));
        sb.append(str);
        sb.append("\", ");
        double d4 = latLng.longitude;
        if (d4 < 0) {
            sb.append("W ");
            d4 = -d4;
        } else {
            sb.append("E ");
        }
        int i3 = (int) d4;
        sb.append(i3);
        sb.append("\u00ba");
        double d5 = (d4 - i3) * d2;
        int i4 = (int) d5;
        sb.append(i4);
        sb.append("'");
        Locale locale2 = Locale.ENGLISH;
        Object[] objArr2 = {Double.valueOf((d5 - i4) * d2)};
        String str2 = String.format(locale2, "%.3f", Arrays.copyOf(objArr2, objArr2.length));
        sb.append(str2);
        sb.append("\"");
        String sb2 = sb.toString();
        return sb2;
    }

    private final void deliverResult(int i, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("address_result_key", str);
        ResultReceiver resultReceiver = this.receiver;
        if (resultReceiver != null) {
            resultReceiver.send(i, bundle);
        }
        this.receiver = null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String str = "";
        // The device locale picks the language of the returned address lines.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        List<Address> listFromLocation = null;
        LatLng latLng = (LatLng) intent.getParcelableExtra("address_location");
        this.receiver = (ResultReceiver) intent.getParcelableExtra("address_receiver");
        try {
            // Asks for at most one result. An IOException, for example when no network is
            // available, falls back to the coordinate text, while an IllegalArgumentException from
            // out-of-range coordinates leaves the text empty.
            listFromLocation = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
        }
        catch (IOException e) {
            String formatLatLng = formatLatLng(latLng);
            e.printStackTrace();
            str = formatLatLng;
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Result code 1: no address, the text holds the coordinates or is empty
        if (listFromLocation == null || listFromLocation.isEmpty()) {
            deliverResult(1, str);
            return;
        }
        Address address = listFromLocation.get(0);
        ArrayList arrayList = new ArrayList();
        // getMaxAddressLineIndex is -1 when there are no lines, so the list stays empty and an
        // empty string is sent with code 0.
        int maxAddressLineIndex = address.getMaxAddressLineIndex();
        if (maxAddressLineIndex >= 0) {
            int i = 0;
            while (true) {
                arrayList.add(address.getAddressLine(i));
                if (i == maxAddressLineIndex) {
                    break;
                }
                i++;
            }
        }
        String join = TextUtils.join(System.getProperty("line.separator"), arrayList);
        deliverResult(0, join);
    }
}
