/*
 * Keeps the most recent local transaction history item in the app's shared preferences, as Gson
 * JSON under one fixed key. Each save overwrites the previous item, so only one item is ever held.
 * getLastTransaction reads that item back, and falls back to
 * LocalTransactionHistoryItem.getResolvedItem(null) when nothing has been saved.
 */
package com.calderex.phoneposapi.transactionapi.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.transactionapi.api.LocalTransactionHistoryApi;
import com.calderex.phoneposapi.transactionapi.data.LocalTransactionHistoryItem;

public class LocalTransactionHistoryInteractor implements LocalTransactionHistoryApi {

    private static final String LAST_ITEM_NAME = "last_item";
    private static final String LOCAL_HISTORY_INTERACTOR_PREF_NAME = "l_h_i_items";
    private final SharedPreferences preferences;

    public LocalTransactionHistoryInteractor(Context context) {
        // The application context stops the preferences from holding on to the caller's context.
        // MODE_PRIVATE keeps the file private to the app.
        preferences = context.getApplicationContext().getSharedPreferences(LOCAL_HISTORY_INTERACTOR_PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void saveNewTransactionHistoryItem(LocalTransactionHistoryItem historyItem) {
        log("save request for transaction history item " + historyItem);
        // A null item is logged and dropped, and any earlier saved item stays in place.
        if (historyItem == null) {
            log("transaction history item is invalid, skipping");
            return;
        }
        String json = new Gson().toJson(historyItem);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getLastTransaction already sees the new JSON.
        preferences.edit().putString(LAST_ITEM_NAME, json).apply();
        log("saved transaction item " + historyItem);
    }

    @Override
    public LocalTransactionHistoryItem getLastTransaction() {
        String json = preferences.getString(LAST_ITEM_NAME, null);
        LocalTransactionHistoryItem lastItem;
        // No stored string means no save has happened yet on this preferences file.
        if (json == null) {
            lastItem = LocalTransactionHistoryItem.getResolvedItem(null);
        } else {
            lastItem = new Gson().fromJson(json, LocalTransactionHistoryItem.class);
        }
        log("requested last transaction history item: " + lastItem);
        return lastItem;
    }

    private void log(String message) {
        PhonePosApiLogging.log("LocalHistory", message);
    }
}
