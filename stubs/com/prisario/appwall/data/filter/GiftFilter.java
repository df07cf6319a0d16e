// Stand-in for the app-wall SDK's gift filter: picks one gift from the list, or null.
package com.prisario.appwall.data.filter;

import java.util.List;

public interface GiftFilter<T> {
    T filter(List<T> list);
}
