package org.thingml.bglib;

/**
 * Stands in for the library's listener that ignores every response and event; subclasses
 * override what they use.
 */
public class BGAPIDefaultListener implements BGAPIListener {

    public void receive_system_reset() {
    }

    public void receive_system_hello() {
    }

    public void receive_system_address_get(BDAddr address) {
    }

    public void receive_system_reg_write(int result) {
    }

    public void receive_system_reg_read(int address, int value) {
    }

    public void receive_system_get_counters(int txok, int txretry, int rxok, int rxfail) {
    }

    public void receive_system_get_connections(int maxconn) {
    }

    public void receive_system_read_memory(int address, byte[] data) {
    }

    public void receive_system_get_info(int major, int minor, int patch, int build, int ll_version, int protocol_version, int hw) {
    }

    public void receive_system_endpoint_tx() {
    }

    public void receive_system_whitelist_append(int result) {
    }

    public void receive_system_whitelist_remove(int result) {
    }

    public void receive_system_whitelist_clear() {
    }

    public void receive_system_boot(int major, int minor, int patch, int build, int ll_version, int protocol_version, int hw) {
    }

    public void receive_system_debug(byte[] data) {
    }

    public void receive_system_endpoint_rx(int endpoint, byte[] data) {
    }

    public void receive_flash_ps_defrag() {
    }

    public void receive_flash_ps_dump() {
    }

    public void receive_flash_ps_erase_all() {
    }

    public void receive_flash_ps_save(int result) {
    }

    public void receive_flash_ps_load(int result, byte[] value) {
    }

    public void receive_flash_ps_erase() {
    }

    public void receive_flash_erase_page(int result) {
    }

    public void receive_flash_write_words() {
    }

    public void receive_flash_ps_key(int key, byte[] value) {
    }

    public void receive_attributes_write(int result) {
    }

    public void receive_attributes_read(int handle, int offset, int result, byte[] value) {
    }

    public void receive_attributes_read_type(int handle, int result, byte[] value) {
    }

    public void receive_attributes_user_response() {
    }

    public void receive_attributes_value(int connection, int reason, int handle, int offset, byte[] value) {
    }

    public void receive_attributes_user_request(int connection, int handle, int offset) {
    }

    public void receive_connection_disconnect(int connection, int result) {
    }

    public void receive_connection_get_rssi(int connection, int rssi) {
    }

    public void receive_connection_update(int connection, int result) {
    }

    public void receive_connection_version_update(int connection, int result) {
    }

    public void receive_connection_channel_map_get(int connection, byte[] map) {
    }

    public void receive_connection_channel_map_set(int connection, int result) {
    }

    public void receive_connection_features_get(int connection, int result) {
    }

    public void receive_connection_get_status(int connection) {
    }

    public void receive_connection_raw_tx(int connection) {
    }

    public void receive_connection_status(int conn, int flags, BDAddr address, int address_type, int conn_interval, int timeout, int latency, int bonding) {
    }

    public void receive_connection_version_ind(int connection, int vers_nr, int comp_id, int sub_vers_nr) {
    }

    public void receive_connection_feature_ind(int connection, byte[] features) {
    }

    public void receive_connection_raw_rx(int connection, byte[] data) {
    }

    public void receive_connection_disconnected(int connection, int reason) {
    }

    public void receive_attclient_find_by_type_value(int connection, int result) {
    }

    public void receive_attclient_read_by_group_type(int connection, int result) {
    }

    public void receive_attclient_read_by_type(int connection, int result) {
    }

    public void receive_attclient_find_information(int connection, int result) {
    }

    public void receive_attclient_read_by_handle(int connection, int result) {
    }

    public void receive_attclient_attribute_write(int connection, int result) {
    }

    public void receive_attclient_write_command(int connection, int result) {
    }

    public void receive_attclient_reserved() {
    }

    public void receive_attclient_read_long(int connection, int result) {
    }

    public void receive_attclient_prepare_write(int connection, int result) {
    }

    public void receive_attclient_execute_write(int connection, int result) {
    }

    public void receive_attclient_read_multiple(int connection, int result) {
    }

    public void receive_attclient_indicated(int connection, int attrhandle) {
    }

    public void receive_attclient_procedure_completed(int connection, int result, int chrhandle) {
    }

    public void receive_attclient_group_found(int connection, int start, int end, byte[] uuid) {
    }

    public void receive_attclient_attribute_found(int connection, int chrdecl, int value, int properties, byte[] uuid) {
    }

    public void receive_attclient_find_information_found(int connection, int chrhandle, byte[] uuid) {
    }

    public void receive_attclient_attribute_value(int connection, int atthandle, int type, byte[] value) {
    }

    public void receive_attclient_read_multiple_response(int connection, byte[] handles) {
    }

    public void receive_sm_encrypt_start(int handle, int result) {
    }

    public void receive_sm_set_bondable_mode() {
    }

    public void receive_sm_delete_bonding(int result) {
    }

    public void receive_sm_set_parameters() {
    }

    public void receive_sm_passkey_entry(int result) {
    }

    public void receive_sm_get_bonds(int bonds) {
    }

    public void receive_sm_set_oob_data() {
    }

    public void receive_sm_smp_data(int handle, int packet, byte[] data) {
    }

    public void receive_sm_bonding_fail(int handle, int result) {
    }

    public void receive_sm_passkey_display(int handle, int passkey) {
    }

    public void receive_sm_passkey_request(int handle) {
    }

    public void receive_sm_bond_status(int bond, int keysize, int mitm, int keys) {
    }

    public void receive_gap_set_privacy_flags() {
    }

    public void receive_gap_set_mode(int result) {
    }

    public void receive_gap_discover(int result) {
    }

    public void receive_gap_connect_direct(int result, int connection_handle) {
    }

    public void receive_gap_end_procedure(int result) {
    }

    public void receive_gap_connect_selective(int result, int connection_handle) {
    }

    public void receive_gap_set_filtering(int result) {
    }

    public void receive_gap_set_scan_parameters(int result) {
    }

    public void receive_gap_set_adv_parameters(int result) {
    }

    public void receive_gap_set_adv_data(int result) {
    }

    public void receive_gap_set_directed_connectable_mode(int result) {
    }

    public void receive_gap_scan_response(int rssi, int packet_type, BDAddr sender, int address_type, int bond, byte[] data) {
    }

    public void receive_gap_mode_changed(int discover, int connect) {
    }

    public void receive_hardware_io_port_config_irq(int result) {
    }

    public void receive_hardware_set_soft_timer(int result) {
    }

    public void receive_hardware_adc_read(int result) {
    }

    public void receive_hardware_io_port_config_direction(int result) {
    }

    public void receive_hardware_io_port_config_function(int result) {
    }

    public void receive_hardware_io_port_config_pull(int result) {
    }

    public void receive_hardware_io_port_write(int result) {
    }

    public void receive_hardware_io_port_read(int result, int port, int data) {
    }

    public void receive_hardware_spi_config(int result) {
    }

    public void receive_hardware_spi_transfer(int result, int channel, byte[] data) {
    }

    public void receive_hardware_i2c_read(int result, byte[] data) {
    }

    public void receive_hardware_i2c_write(int written) {
    }

    public void receive_hardware_set_txpower() {
    }

    public void receive_hardware_io_port_status(int timestamp, int port, int irq, int state) {
    }

    public void receive_hardware_soft_timer(int handle) {
    }

    public void receive_hardware_adc_result(int input, int value) {
    }

    public void receive_test_phy_tx() {
    }

    public void receive_test_phy_rx() {
    }

    public void receive_test_phy_end(int counter) {
    }

    public void receive_test_phy_reset() {
    }

    public void receive_test_get_channel_map(byte[] channel_map) {
    }
}
