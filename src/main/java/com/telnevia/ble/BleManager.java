/*
 * Singleton that loads the product list from a config file, connects devices through Ble.instance,
 * and keeps parsers, communicators and caches for each device, keyed by device address. initialize
 * must run first. It starts Ble with the shared Configuration and gives that Configuration the
 * parsed product list as its search filter. connect makes the device the active one.
 * getCommunicator and getRealCache create an entry for an address on first use, and a registered
 * parser's cache takes precedence over the standalone cache map. Response events raised on the
 * notifier are passed on to Ble's observers, and destroy drops all connections and every map
 * entry.
 */
package com.telnevia.ble;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.snail.easyble.core.Ble;
import com.snail.easyble.core.ConnectionConfig;
import com.snail.easyble.core.ValueTypePair;
import com.telnevia.ble.callback.SimpleBleEventObserver;
import com.telnevia.ble.entity.BleDevice;
import com.telnevia.ble.entity.Cache;
import com.telnevia.ble.entity.ResponseEvent;
import com.telnevia.ble.request.Communicator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import app.ble.control.DeviceParser;
import app.ble.core.ConnectionStateHandler;
import app.ble.core.ResponseNotifier;
import app.ble.request.DeviceCommunicator;
import app.config.parser.ProductConfigParser;
import app.config.parser.ProductRegistry;

/**
 * 云台蓝牙管理：加载产品配置，连接设备，为每个设备提供通信器、数据解析器和缓存
 */
public class BleManager {
    public static final BleManager instance = new BleManager();

    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * Handler bound to the main looper, so work posted to it runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Configuration configuration = new Configuration();
    private final ResponseNotifier observable = new ResponseNotifier();
    /**
     * These maps are keyed by BleDevice.getAddr(), so two device objects with the same address
     * share one entry.
     */
    private final HashMap<String, DeviceParser> parsers = new HashMap<>();
    private final HashMap<String, Communicator> communicators = new HashMap<>();
    private final HashMap<String, Cache> caches = new HashMap<>();
    /**
     * Null until initialize runs, and also null when the config file cannot be opened or parsed.
     */
    private ProductRegistry productConfig;
    private BleDevice activeDevice;

    private BleManager() {
        // 响应事件也分发给在Ble上注册的BleEventObserver
        observable.registerObserver(new SimpleBleEventObserver() {
            @Override
            public void onResponseEvent(@NonNull ResponseEvent event) {
                // Re-raises each event on Ble.instance's observers under the name onResponseEvent,
                // paired with ResponseEvent.class as its type.
                Ble.instance.notifyObservers("onResponseEvent", new ValueTypePair(event, ResponseEvent.class));
            }
        });
    }

    /**
     * 初始化，configUrl为产品配置文件地址（file:///android_asset/... 或本地文件）
     */
    public void initialize(Application application, String configUrl) {
        // Ble is started before the config file is read, so it holds the Configuration even if
        // reading fails.
        Ble.instance.initialize(application, configuration);
        try (InputStream in = configUrl.startsWith(ASSET_PREFIX)
                ? application.getAssets().open(configUrl.substring(ASSET_PREFIX.length()))
                : new FileInputStream(configUrl.replaceFirst("^file://", ""))) {
            productConfig = new ProductConfigParser().parse(in);
        } catch (Exception e) {
            // Any read or parse failure is caught here and leaves productConfig null instead of
            // propagating. That null is still handed to the Configuration below.
            e.printStackTrace();
            productConfig = null;
        }
        // Configuration的搜索过滤交给产品列表（该属性为模块内可见）
        configuration.setSearchableController$gimbal_camera(productConfig);
    }

    /**
     * Releases every connection and forgets all per-device state. The product list and the
     * Configuration set up by initialize are kept.
     */
    public void destroy() {
        Ble.instance.releaseAllConnections();
        parsers.clear();
        communicators.clear();
        caches.clear();
        activeDevice = null;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public ProductRegistry getProductConfig() {
        return productConfig;
    }

    public ResponseNotifier getObservable() {
        return observable;
    }

    public Handler getHandler() {
        return handler;
    }

    public BleDevice getActiveDevice() {
        return activeDevice;
    }

    public void setActiveDevice(BleDevice activeDevice) {
        this.activeDevice = activeDevice;
    }

    public boolean isActiveDeviceConnected() {
        return activeDevice != null && activeDevice.isConnected();
    }

    /**
     * 连接设备并设为当前设备
     */
    public void connect(BleDevice device, boolean autoReconnect) {
        // autoReconnect goes to Ble through the ConnectionConfig, and this device's connection
        // state changes go to a ConnectionStateHandler built for it.
        ConnectionConfig config = new ConnectionConfig();
        config.setAutoReconnect(autoReconnect);
        Ble.instance.connect(device, config, new ConnectionStateHandler(device));
        // The device becomes active as soon as the connect request is issued, before any
        // connection exists, so isActiveDeviceConnected can return false right after this call.
        activeDevice = device;
    }

    public Communicator getCommunicator(BleDevice device) {
        // A null device gets a fresh DeviceCommunicator that is not stored, so each such call
        // returns a different object.
        if (device == null) return new DeviceCommunicator(null);
        Communicator communicator = communicators.get(device.getAddr());
        if (communicator == null) {
            communicator = new DeviceCommunicator(device);
            communicators.put(device.getAddr(), communicator);
        }
        return communicator;
    }

    /**
     * 设备的缓存（数据解析器持有的那一份）
     */
    public Cache getRealCache(BleDevice device) {
        // A registered parser's cache wins: once a parser is added for an address, any caches map
        // entry for that address is no longer returned.
        DeviceParser parser = parsers.get(device.getAddr());
        if (parser != null) return parser.getCache();
        Cache cache = caches.get(device.getAddr());
        if (cache == null) {
            cache = new Cache(device);
            caches.put(device.getAddr(), cache);
        }
        return cache;
    }

    /**
     * 设备缓存的副本
     */
    public Cache getCache(BleDevice device) {
        // Callers get a clone, so changes they make reach neither the parser's cache nor the
        // map's.
        return getRealCache(device).clone();
    }

    public void clearCache(BleDevice device) {
        // Drops the standalone cache and gives the parser, if there is one, a new Cache, so both
        // paths in getRealCache start over.
        caches.remove(device.getAddr());
        DeviceParser parser = parsers.get(device.getAddr());
        if (parser != null) parser.setCache(new Cache(device));
    }

    public void addParser(DeviceParser parser) {
        // Keyed by the parser's device address, so a later parser for the same address replaces
        // the earlier one.
        parsers.put(parser.getDevice().getAddr(), parser);
    }

    public DeviceParser removeParser(String addr) {
        // Returns the removed parser, or null if none was stored for addr.
        return parsers.remove(addr);
    }
}
