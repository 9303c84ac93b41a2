// Stand-in for the Toutiao AppLog attribution SDK (com.bytedance.applog): OAID listener.
package com.bytedance.applog;

public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
