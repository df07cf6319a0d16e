package com.prisario.photoeditor.view.freestyle.layout;

public class FreestyleLayout {
    public static class Location {
    }
}
