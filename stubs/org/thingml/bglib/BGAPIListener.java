/*
 * Callbacks that BGAPI.dispatch has no case for never fire in this stub, whatever the dongle
 * sends, unlike the library, which passes on each response and event it receives.
 */
package org.thingml.bglib;

/**
 * Stands in for the listener interface of the BGAPI library for Java (org.thingml.bglib,
 * not served by any registry here): one callback for each response and event of the USB BLE
 * dongle's protocol, named after the command or event, with its fields as parameters. Each
 * callback is empty unless a listener overrides it.
 */
public interface BGAPIListener {

    default void receive_system_reset() {}
    default void receive_system_hello() {}
    default void receive_system_address_get(BDAddr address) {}
    default void receive_system_reg_write(int result) {}
    default void receive_system_reg_read(int address, int value) {}
    default void receive_system_get_counters(int txok, int txretry, int rxok, int rxfail) {}
    default void receive_system_get_connections(int maxconn) {}
    default void receive_system_read_memory(int address, byte[] data) {}
    default void receive_system_get_info(int major, int minor, int patch, int build, int ll_version, int protocol_version, int hw) {}
    default void receive_system_endpoint_tx() {}
    default void receive_system_whitelist_append(int result) {}
    default void receive_system_whitelist_remove(int result) {}
    default void receive_system_whitelist_clear() {}
    default void receive_system_boot(int major, int minor, int patch, int build, int ll_version, int protocol_version, int hw) {}
    default void receive_system_debug(byte[] data) {}
    default void receive_system_endpoint_rx(int endpoint, byte[] data) {}
    default void receive_flash_ps_defrag() {}
    default void receive_flash_ps_dump() {}
    default void receive_flash_ps_erase_all() {}
    default void receive_flash_ps_save(int result) {}
    default void receive_flash_ps_load(int result, byte[] value) {}
    default void receive_flash_ps_erase() {}
    default void receive_flash_erase_page(int result) {}
    default void receive_flash_write_words() {}
    default void receive_flash_ps_key(int key, byte[] value) {}
    default void receive_attributes_write(int result) {}
    default void receive_attributes_read(int handle, int offset, int result, byte[] value) {}
    default void receive_attributes_read_type(int handle, int result, byte[] value) {}
    default void receive_attributes_user_response() {}
    default void receive_attributes_value(int connection, int reason, int handle, int offset, byte[] value) {}
    default void receive_attributes_user_request(int connection, int handle, int offset) {}
    default void receive_connection_disconnect(int connection, int result) {}
    default void receive_connection_get_rssi(int connection, int rssi) {}
    default void receive_connection_update(int connection, int result) {}
    default void receive_connection_version_update(int connection, int result) {}
    default void receive_connection_channel_map_get(int connection, byte[] map) {}
    default void receive_connection_channel_map_set(int connection, int result) {}
    default void receive_connection_features_get(int connection, int result) {}
    default void receive_connection_get_status(int connection) {}
    default void receive_connection_raw_tx(int connection) {}
    default void receive_connection_status(int conn, int flags, BDAddr address, int address_type, int conn_interval, int timeout, int latency, int bonding) {}
    default void receive_connection_version_ind(int connection, int vers_nr, int comp_id, int sub_vers_nr) {}
    default void receive_connection_feature_ind(int connection, byte[] features) {}
    default void receive_connection_raw_rx(int connection, byte[] data) {}
    default void receive_connection_disconnected(int connection, int reason) {}
    default void receive_attclient_find_by_type_value(int connection, int result) {}
    default void receive_attclient_read_by_group_type(int connection, int result) {}
    default void receive_attclient_read_by_type(int connection, int result) {}
    default void receive_attclient_find_information(int connection, int result) {}
    default void receive_attclient_read_by_handle(int connection, int result) {}
    default void receive_attclient_attribute_write(int connection, int result) {}
    default void receive_attclient_write_command(int connection, int result) {}
    default void receive_attclient_reserved() {}
    default void receive_attclient_read_long(int connection, int result) {}
    default void receive_attclient_prepare_write(int connection, int result) {}
    default void receive_attclient_execute_write(int connection, int result) {}
    default void receive_attclient_read_multiple(int connection, int result) {}
    /**
     * This stub never fires this callback, because dispatch drops the attclient indicated event.
     */
    default void receive_attclient_indicated(int connection, int attrhandle) {}
    default void receive_attclient_procedure_completed(int connection, int result, int chrhandle) {}
    default void receive_attclient_group_found(int connection, int start, int end, byte[] uuid) {}
    /**
     * This stub never fires this callback, even when the dongle sends an attclient attribute-found
     * event.
     */
    default void receive_attclient_attribute_found(int connection, int chrdecl, int value, int properties, byte[] uuid) {}
    default void receive_attclient_find_information_found(int connection, int chrhandle, byte[] uuid) {}
    default void receive_attclient_attribute_value(int connection, int atthandle, int type, byte[] value) {}
    default void receive_attclient_read_multiple_response(int connection, byte[] handles) {}
    default void receive_sm_encrypt_start(int handle, int result) {}
    default void receive_sm_set_bondable_mode() {}
    default void receive_sm_delete_bonding(int result) {}
    default void receive_sm_set_parameters() {}
    default void receive_sm_passkey_entry(int result) {}
    default void receive_sm_get_bonds(int bonds) {}
    default void receive_sm_set_oob_data() {}
    default void receive_sm_smp_data(int handle, int packet, byte[] data) {}
    default void receive_sm_bonding_fail(int handle, int result) {}
    default void receive_sm_passkey_display(int handle, int passkey) {}
    default void receive_sm_passkey_request(int handle) {}
    default void receive_sm_bond_status(int bond, int keysize, int mitm, int keys) {}
    default void receive_gap_set_privacy_flags() {}
    default void receive_gap_set_mode(int result) {}
    default void receive_gap_discover(int result) {}
    default void receive_gap_connect_direct(int result, int connection_handle) {}
    default void receive_gap_end_procedure(int result) {}
    default void receive_gap_connect_selective(int result, int connection_handle) {}
    default void receive_gap_set_filtering(int result) {}
    default void receive_gap_set_scan_parameters(int result) {}
    default void receive_gap_set_adv_parameters(int result) {}
    default void receive_gap_set_adv_data(int result) {}
    default void receive_gap_set_directed_connectable_mode(int result) {}
    default void receive_gap_scan_response(int rssi, int packet_type, BDAddr sender, int address_type, int bond, byte[] data) {}
    default void receive_gap_mode_changed(int discover, int connect) {}
    default void receive_hardware_io_port_config_irq(int result) {}
    default void receive_hardware_set_soft_timer(int result) {}
    default void receive_hardware_adc_read(int result) {}
    default void receive_hardware_io_port_config_direction(int result) {}
    default void receive_hardware_io_port_config_function(int result) {}
    default void receive_hardware_io_port_config_pull(int result) {}
    default void receive_hardware_io_port_write(int result) {}
    default void receive_hardware_io_port_read(int result, int port, int data) {}
    default void receive_hardware_spi_config(int result) {}
    default void receive_hardware_spi_transfer(int result, int channel, byte[] data) {}
    default void receive_hardware_i2c_read(int result, byte[] data) {}
    default void receive_hardware_i2c_write(int written) {}
    default void receive_hardware_set_txpower() {}
    default void receive_hardware_io_port_status(int timestamp, int port, int irq, int state) {}
    default void receive_hardware_soft_timer(int handle) {}
    default void receive_hardware_adc_result(int input, int value) {}
    default void receive_test_phy_tx() {}
    default void receive_test_phy_rx() {}
    default void receive_test_phy_end(int counter) {}
    default void receive_test_phy_reset() {}
    default void receive_test_get_channel_map(byte[] channel_map) {}
}
