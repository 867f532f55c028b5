package com.tornerel.ads.core.internal.mediator;

import android.content.Context;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adunit.LineItemConfig;

/**
 * Builds the network adapter of a line item for AdMediator.
 */
public interface AdapterFactory<T extends AdAdapter> {

    AdapterResult<T> create(LineItemConfig lineItem);

    /**
     * Creates the class named by the line item's "class" through its (Context, ILineItem)
     * constructor. A missing class, a class of another kind or a failing constructor gives an
     * error instead of an adapter.
     */
    static <T extends AdAdapter> AdapterResult<T> newAdapter(Context context, Class<T> kind, LineItemConfig lineItem) {
        AdapterResult<T> result = new AdapterResult<>();
        try {
            // asSubclass throws when the class does not extend kind, so a wrong class fails before
            // any constructor runs.
            result.adapter = Class.forName(lineItem.getClassName()).asSubclass(kind)
                    .getConstructor(Context.class, ILineItem.class).newInstance(context, lineItem);
        } catch (Exception | Error e) {
            result.error = AdError.INTERNAL_ERROR().appendError("Cannot Create " + kind.getSimpleName()
                    + " " + lineItem.getClassName() + ": " + (e.getCause() != null ? e.getCause() : e));
        }
        return result;
    }

    /**
     * newAdapter sets exactly one of adapter and error.
     */
    class AdapterResult<T> {
        public T adapter;
        public AdError error;
    }
}
