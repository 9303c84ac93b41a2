/*
 * Pairs a view that is handed its presenter with a presenter that can be started and stopped.
 */
package com.ixvotec.connector.base;

public class BaseContract {

    public interface View<T extends Presenter> {
        void setPresenter(T presenter);
    }

    public interface Presenter {

        void start();

        void stop();

    }
}
