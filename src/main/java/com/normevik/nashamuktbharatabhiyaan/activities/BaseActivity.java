/*
 * Shared AppCompatActivity superclass for the screens; it declares no members.
 */
package com.normevik.nashamuktbharatabhiyaan.activities;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{

}
