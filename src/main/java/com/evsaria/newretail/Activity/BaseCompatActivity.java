/*
 * Empty subclass of AppCompatActivity with no behaviour of its own.
 */
package com.evsaria.newretail.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class BaseCompatActivity extends AppCompatActivity {
}
