/*
 * Plain mutable holder pairing a Java FileDescriptor with a long value.
 */
package de.dalsavik.irport;

import java.io.FileDescriptor;

public class IrDAInterfacePointer {
    public FileDescriptor p_file_descriptor;
    public long p_interface_interface;
}
