package com.prisario.photoeditor.adapter;

public class BgGradientAdapter {
    public interface GradientSelectListener {
    }
}
