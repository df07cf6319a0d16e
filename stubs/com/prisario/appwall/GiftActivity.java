// Stand-in for the app-wall SDK's gift list screen. The stand-in wall never opens it.
package com.prisario.appwall;

import androidx.appcompat.app.AppCompatActivity;

public class GiftActivity extends AppCompatActivity {
}
