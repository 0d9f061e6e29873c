/*
 * Each send_ method builds its fields with Payload and writes one packet under the transport's
 * lock, and one daemon thread reads packets and turns each into a listener callback chosen by
 * event flag, class and number.
 */
package org.thingml.bglib;

import java.io.IOError;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.thingml.bglib.BGAPITransport.Fields;
import org.thingml.bglib.BGAPITransport.Packet;
import org.thingml.bglib.BGAPITransport.Payload;

/**
 * Stands in for the library's command interface to a USB BLE dongle that speaks BGAPI over its
 * serial port (org.thingml.bglib, not served by any registry here). Each send_ method writes one
 * command packet; a thread reads the dongle's responses and events and hands each to every
 * listener as the receive_ call of the same name. Only the commands the program sends and the
 * responses and events that follow them are handled. A failed write throws IOError.
 */
public class BGAPI {

    // classes
    static final int SYSTEM = 0;
    static final int CONNECTION = 3;
    static final int ATTCLIENT = 4;
    static final int SM = 5;
    static final int GAP = 6;

    public List<BGAPIListener> listeners = new CopyOnWriteArrayList<BGAPIListener>();

    private final BGAPITransport transport;
    private volatile boolean running = true;

    public BGAPI(BGAPITransport transport) {
        this.transport = transport;
        Thread reader = new Thread(new Runnable() {
            public void run() {
                try {
                    while (running) {
                        Packet p = BGAPI.this.transport.read();
                        if (running) {
                            dispatch(p);
                        }
                    }
                } catch (IOException e) {
                    // port closed or stream ended
                }
            }
        }, "BGAPI reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void addListener(BGAPIListener l) {
        listeners.add(l);
    }

    public void removeListener(BGAPIListener l) {
        listeners.remove(l);
    }

    /** Stops handing on responses and events; the port stays open. */
    public void disconnect() {
        // Unlike the library, the reader thread stays blocked in read until one more packet
        // arrives, then drops that packet and ends.
        running = false;
    }

    private void send(int cls, int number, Payload p) {
        try {
            transport.send(new Packet(false, cls, number, p.bytes()));
        } catch (IOException e) {
            throw new IOError(e);
        }
    }

    public void send_system_reset(int boot_in_dfu) {
        send(SYSTEM, 0, new Payload().u8(boot_in_dfu));
    }

    public void send_system_get_info() {
        send(SYSTEM, 8, new Payload());
    }

    public void send_connection_disconnect(int connection) {
        send(CONNECTION, 0, new Payload().u8(connection));
    }

    public void send_attclient_read_by_group_type(int connection, int start, int end, byte[] uuid) {
        send(ATTCLIENT, 1, new Payload().u8(connection).u16(start).u16(end).array(uuid));
    }

    public void send_attclient_find_information(int connection, int start, int end) {
        send(ATTCLIENT, 3, new Payload().u8(connection).u16(start).u16(end));
    }

    public void send_attclient_attribute_write(int connection, int atthandle, byte[] data) {
        send(ATTCLIENT, 5, new Payload().u8(connection).u16(atthandle).array(data));
    }

    public void send_attclient_write_command(int connection, int atthandle, byte[] data) {
        send(ATTCLIENT, 6, new Payload().u8(connection).u16(atthandle).array(data));
    }

    public void send_attclient_prepare_write(int connection, int atthandle, int offset, byte[] data) {
        send(ATTCLIENT, 9, new Payload().u8(connection).u16(atthandle).u16(offset).array(data));
    }

    public void send_attclient_execute_write(int connection, int commit) {
        send(ATTCLIENT, 10, new Payload().u8(connection).u8(commit));
    }

    public void send_sm_encrypt_start(int handle, int bonding) {
        send(SM, 0, new Payload().u8(handle).u8(bonding));
    }

    public void send_sm_set_bondable_mode(int bondable) {
        send(SM, 1, new Payload().u8(bondable));
    }

    public void send_sm_delete_bonding(int handle) {
        send(SM, 2, new Payload().u8(handle));
    }

    public void send_sm_set_parameters(int mitm, int min_key_size, int io_capabilities) {
        send(SM, 3, new Payload().u8(mitm).u8(min_key_size).u8(io_capabilities));
    }

    public void send_sm_passkey_entry(int handle, int passkey) {
        send(SM, 4, new Payload().u8(handle).u32(passkey));
    }

    public void send_gap_discover(int mode) {
        send(GAP, 2, new Payload().u8(mode));
    }

    public void send_gap_connect_direct(BDAddr address, int addr_type, int conn_interval_min,
            int conn_interval_max, int timeout, int latency) {
        send(GAP, 3, new Payload().addr(address).u8(addr_type).u16(conn_interval_min).u16(conn_interval_max)
                .u16(timeout).u16(latency));
    }

    public void send_gap_set_scan_parameters(int scan_interval, int scan_window, int active) {
        send(GAP, 7, new Payload().u16(scan_interval).u16(scan_window).u8(active));
    }

    private void dispatch(Packet p) {
        Fields f;
        // Packs the event flag, class and number into one int, so an attclient group-found event
        // gives 0x10000 | 4 << 8 | 2 = 0x10402.
        int key = (p.event ? 0x10000 : 0) | (p.cls << 8) | p.number;
        for (BGAPIListener l : listeners) {
            // Each listener gets a new reader, so its fields start again at the payload's first
            // byte, and the arguments below are read left to right, as Java evaluates them.
            f = new Fields(p.payload);
            switch (key) {
            // responses
            case (SYSTEM << 8) | 1:
                l.receive_system_hello();
                break;
            case (SYSTEM << 8) | 8:
                l.receive_system_get_info(f.u16(), f.u16(), f.u16(), f.u16(), f.u16(), f.u8(), f.u8());
                break;
            case (CONNECTION << 8) | 0:
                l.receive_connection_disconnect(f.u8(), f.u16());
                break;
            case (ATTCLIENT << 8) | 1:
                l.receive_attclient_read_by_group_type(f.u8(), f.u16());
                break;
            case (ATTCLIENT << 8) | 3:
                l.receive_attclient_find_information(f.u8(), f.u16());
                break;
            case (ATTCLIENT << 8) | 5:
                l.receive_attclient_attribute_write(f.u8(), f.u16());
                break;
            case (ATTCLIENT << 8) | 6:
                l.receive_attclient_write_command(f.u8(), f.u16());
                break;
            case (ATTCLIENT << 8) | 9:
                l.receive_attclient_prepare_write(f.u8(), f.u16());
                break;
            case (ATTCLIENT << 8) | 10:
                l.receive_attclient_execute_write(f.u8(), f.u16());
                break;
            case (SM << 8) | 0:
                l.receive_sm_encrypt_start(f.u8(), f.u16());
                break;
            case (SM << 8) | 1:
                l.receive_sm_set_bondable_mode();
                break;
            case (SM << 8) | 2:
                l.receive_sm_delete_bonding(f.u16());
                break;
            case (SM << 8) | 3:
                l.receive_sm_set_parameters();
                break;
            case (SM << 8) | 4:
                l.receive_sm_passkey_entry(f.u16());
                break;
            case (GAP << 8) | 2:
                l.receive_gap_discover(f.u16());
                break;
            case (GAP << 8) | 3:
                l.receive_gap_connect_direct(f.u16(), f.u8());
                break;
            case (GAP << 8) | 7:
                l.receive_gap_set_scan_parameters(f.u16());
                break;
            // events
            case 0x10000 | (SYSTEM << 8) | 0:
                l.receive_system_boot(f.u16(), f.u16(), f.u16(), f.u16(), f.u16(), f.u8(), f.u8());
                break;
            case 0x10000 | (CONNECTION << 8) | 0:
                l.receive_connection_status(f.u8(), f.u8(), f.addr(), f.u8(), f.u16(), f.u16(), f.u16(), f.u8());
                break;
            case 0x10000 | (CONNECTION << 8) | 4:
                l.receive_connection_disconnected(f.u8(), f.u16());
                break;
            case 0x10000 | (ATTCLIENT << 8) | 1:
                l.receive_attclient_procedure_completed(f.u8(), f.u16(), f.u16());
                break;
            case 0x10000 | (ATTCLIENT << 8) | 2:
                l.receive_attclient_group_found(f.u8(), f.u16(), f.u16(), f.array());
                break;
            case 0x10000 | (ATTCLIENT << 8) | 4:
                l.receive_attclient_find_information_found(f.u8(), f.u16(), f.array());
                break;
            case 0x10000 | (ATTCLIENT << 8) | 5:
                l.receive_attclient_attribute_value(f.u8(), f.u16(), f.u8(), f.array());
                break;
            case 0x10000 | (SM << 8) | 1:
                l.receive_sm_bonding_fail(f.u8(), f.u16());
                break;
            case 0x10000 | (SM << 8) | 3:
                l.receive_sm_passkey_request(f.u8());
                break;
            case 0x10000 | (SM << 8) | 4:
                l.receive_sm_bond_status(f.u8(), f.u8(), f.u8(), f.u8());
                break;
            case 0x10000 | (GAP << 8) | 0:
                // RSSI is read signed, so a byte of 0xC4 gives -60.
                l.receive_gap_scan_response(f.i8(), f.u8(), f.addr(), f.u8(), f.u8(), f.array());
                break;
            default:
                // Unlike the library, this drops any packet not listed above without a callback.
                break;
            }
        }
    }
}
