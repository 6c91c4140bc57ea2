package com.zego.zegoavkit2;

/** Stand-in for the Zego AV kit's external capture switch: keeps the factory set for each channel; nothing is captured. */
public class ZegoExternalVideoCapture {
    private static final ZegoVideoCaptureFactory[] factories = new ZegoVideoCaptureFactory[4];

    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channel) {
        factories[channel] = factory;
    }

}
