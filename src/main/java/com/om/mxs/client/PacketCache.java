/*
 * Keeps a fixed ring of packets allocated once and reused, so no objects are created per packet.
 * put fills the slot at the write cursor and stamps it with an id that rises on every call. get()
 * walks a separate read cursor behind it; get(id) finds a packet by id and moves the read cursor
 * there.
 */
package com.om.mxs.client;

import com.om.mxs.client.stubs.mxsBytes;
import com.om.mxs.client.stubs.mxsPacket;
import com.om.mxs.client.stubs.mxsUInt64;

public class PacketCache {

    // To improve performance avoid object creation at runtime

    private final mxsPacket[] _cache;
    private final int _capacity;
    private int _readPos = 0;
    private long _packetId = 0;
    int _writePos = 0;


    public PacketCache(final int capacity) {
        _capacity = capacity;
        _cache = new mxsPacket[_capacity];
        for (int i = 0; i < _capacity; i++) {
            final mxsPacket packet = new mxsPacket();
            packet.packetId = new mxsUInt64();
            packet.value = new mxsBytes();
            _cache[i] = packet;
        }
        _packetId = 0;
    }


    public  mxsPacket put (final byte[] data) {

        // The cursor wraps only when the next put arrives. With capacity 3, the fourth put reuses
        // slot 0 and stamps it id 3.
        if (_writePos >= _capacity) {
            _writePos = 0;
        }

        final mxsPacket packet = _cache[_writePos++];
        packet.packetId.value = _packetId++;
        // The caller's array is kept by reference, so changing it later changes the packet's
        // contents.
        packet.value.value = data;
        packet.value.off = 0;
        packet.value.len = data.length;
        return packet;
    }


    public mxsPacket get (final long id) {
        final int pos = find (id);
        if (pos == -1) {
            return null;
        }
        // After this, get() continues with the packet that follows the one found.
        _readPos = pos;
        return _cache[_readPos++];
    }


    public mxsPacket get () {
        // Returns null when the reader has caught up with the writer.
        if (_readPos == _writePos) {
            return null;
        }
        if (_readPos >= _capacity) {
            _readPos = 0;
        }
        return _cache[_readPos++];
    }


    protected int find (final long id) {
        for (int i = 0; i < _capacity; i++) {
            if (_cache[i].packetId.value == id) {
                return i;
            }
        }
        return -1;
    }

}
