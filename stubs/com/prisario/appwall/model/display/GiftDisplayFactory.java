// Stand-in for the app-wall SDK's gift card view: the gift's title as a text view.
package com.prisario.appwall.model.display;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.prisario.appwall.GiftEntity;

public class GiftDisplayFactory {
    private final View contentView;

    private GiftDisplayFactory(View contentView) {
        this.contentView = contentView;
    }

    public static GiftDisplayFactory create(Context context, GiftEntity gift) {
        TextView title = new TextView(context);
        title.setText(gift.getTitle());
        return new GiftDisplayFactory(title);
    }

    public View getContentView() {
        return contentView;
    }
}
