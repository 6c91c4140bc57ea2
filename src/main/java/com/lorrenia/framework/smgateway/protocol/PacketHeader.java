/*
 * Holds packet header fields; create() returns one whose magic field is preset to a fixed
 * constant, with every other field left at its default.
 */
package com.lorrenia.framework.smgateway.protocol;

/**
 * 包头
 */
public class PacketHeader {
    public int magic;
    public int reservedB;
    public int reservedC;
    public byte[] reservedD;

    public static PacketHeader create() {
        PacketHeader packetHeader = new PacketHeader();
        packetHeader.magic = 1470577171;
        return packetHeader;
    }
}
