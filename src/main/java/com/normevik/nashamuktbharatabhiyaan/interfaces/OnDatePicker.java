/*
 * Receives the picked date as "dd/MM/yyyy" and its two-digit day.
 */
package com.normevik.nashamuktbharatabhiyaan.interfaces;

public interface OnDatePicker {
    void onDatePick(String date, String day);
}
