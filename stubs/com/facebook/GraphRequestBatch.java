/* Stand-in for the Facebook SDK's Graph request batch: its requests in order, then its callbacks. */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class GraphRequestBatch {
    public interface Callback {
        void onBatchCompleted(GraphRequestBatch batch);
    }

    private final List<GraphRequest> mRequests = new ArrayList<GraphRequest>();
    private final List<Callback> mCallbacks = new ArrayList<Callback>();

    public boolean add(GraphRequest request) {
        return mRequests.add(request);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void executeAndWait() {
        // Sent one by one here; the Facebook SDK sends a whole batch in one HTTP call.
        for (GraphRequest request : mRequests)
            request.executeAndWait();
        for (Callback callback : mCallbacks)
            callback.onBatchCompleted(this);
    }
}
