package com.prisario.photoeditor.activity;

public class PicsewActivity {
}
