package com.example.ui.adapterv1;

import java.util.List;

/**
 * Binds one kind of row for MultiTypeAdapter.
 */
public interface ItemDelegate {

    void handlerWayForItem(Object entity, MultiTypeAdapter.ViewHolder holder, int position);

    /**
     * @return the layout id of the row at position
     */
    int getItemType(List list, int position);
}
