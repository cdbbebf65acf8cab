/*
 * Validates the Wi‑Fi password as the user types in WifiModeFragment and pushes a password to the
 * app on every change. Input that is not alphanumeric, shorter than 8 or longer than 15 characters
 * shows a red note and resends the static WifiModeFragment.password; anything else clears the
 * note, turns the text black and sends the typed text. Exceptions from setWifiPassword are printed
 * and do not stop editing.
 */
package com.belraren.android.mobileapp;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.ExecutionException;

        class PasswordTextWatcher implements TextWatcher {
            final WifiModeFragment                     form;

            PasswordTextWatcher(WifiModeFragment form) {
                this.form = form;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                AppLog.log("Result : onTextChanged");

                // Checked first, so a value that fails both this and a length check gets the
                // alphabet-or-number note, not the length one.
                if (form.mainApp.isAlphanumeric(s.toString())== false){
                    form.passwordNote.setText("Can only contain alphabet or number.");
                    form.passwordEdit.setTextColor(Color.RED);
                    try {
                        // On invalid input the fragment's stored password is sent again rather
                        // than the typed text.
                        form.mainApp.setWifiPassword(WifiModeFragment.password);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else if(form.passwordEdit.getText().toString().length()<8){
                    form.passwordNote.setText("Must contain at least 8 characters.");

                    form.passwordEdit.setTextColor(Color.RED);
                    try {
                        form.mainApp.setWifiPassword(WifiModeFragment.password);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else if(form.passwordEdit.getText().toString().length()>15){
                    form.passwordNote.setText("Cannot exceed 15 characters.");
                    form.passwordEdit.setTextColor(Color.RED);
                    try {
                        form.mainApp.setWifiPassword(WifiModeFragment.password);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Reached only for 8 to 15 characters that pass isAlphanumeric; e.g. a
                    // 10-character value is sent as typed.
                    form.passwordNote.setText("");
                    form.passwordEdit.setTextColor(Color.BLACK);
                    try {
                        form.mainApp.setWifiPassword(form.passwordEdit.getText().toString());
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        }
