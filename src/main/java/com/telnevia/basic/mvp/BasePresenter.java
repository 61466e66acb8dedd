package com.telnevia.basic.mvp;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Holds the view and the model (either may be null). Created with its owner and attached through
 * the owner's lifecycle: onAttachView runs on ON_CREATE, onDetachView and the model's destory on
 * ON_DESTROY. Subclasses are IPresenters through their contracts.
 */
public class BasePresenter<V extends IView, M extends IModel> implements DefaultLifecycleObserver {
    /**
     * Fixed at construction; either may be null.
     */
    private final V view;
    private final M model;

    public BasePresenter(V view, M model) {
        this.view = view;
        this.model = model;
    }

    public V getView() {
        return view;
    }

    public M getModel() {
        return model;
    }

    protected void onAttachView() {
    }

    protected void onDetachView() {
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // Runs once per ON_CREATE of the owner; a dialog owner sends one on every show.
        onAttachView();
    }

    /**
     * The empty hooks give IPresenter subclasses a body to reach with super calls.
     */
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // The view detaches before the model is released.
        onDetachView();
        // The model is optional; a null one is skipped.
        if (model != null) {
            model.destory();
        }
    }
}
