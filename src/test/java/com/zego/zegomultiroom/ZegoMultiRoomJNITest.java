package com.zego.zegomultiroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ZegoMultiRoomJNITest {

    @After
    public void clearCallback() {
        ZegoMultiRoomJNI.setZegoMultiRoomCallback(null);
    }

    @Test
    public void nativeEventsReachTheCallbackWithoutTheirSeq() {
        List<Object[]> calls = new ArrayList<>();
        ZegoMultiRoomJNI.setZegoMultiRoomCallback((ZegoMultiRoomJNI.IJniZegoMultiRoomCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ZegoMultiRoomJNI.IJniZegoMultiRoomCallback.class},
                (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args});
                    return null;
                }));
        ZegoStreamInfo[] streams = {new ZegoStreamInfo()};

        ZegoMultiRoomJNI.onLoginMultiRoom(0, "room-1", streams, 42L);
        ZegoMultiRoomJNI.onMultiRoomStreamUpdated(2001, streams, 43L, "room-1");

        assertEquals(2, calls.size());
        assertEquals("onLoginMultiRoom", calls.get(0)[0]);
        assertArrayEquals(new Object[]{0, "room-1", streams}, (Object[]) calls.get(0)[1]);
        assertEquals("onMultiRoomStreamUpdated", calls.get(1)[0]);
        assertArrayEquals(new Object[]{2001, streams, "room-1"}, (Object[]) calls.get(1)[1]);
    }

    @Test
    public void eventsWithoutCallbackAreDropped() {
        ZegoMultiRoomJNI.onMultiRoomDisconnect(1, "room-1");
    }
}
