/*
 * Modal dialog that browses the local network over DNS-SD for services of type
 * _iTrakSyncService._tcp, lists each one by name, and opens a TCP connection to the selected one
 * to send text. Every discovery also starts a resolve. The browse callbacks fill
 * vectorServiceDiscovered in step with the list model, and the resolve callback fills
 * vectorServiceResolved with host and port. Pressing the button joins the two vectors by fully
 * qualified name. The browse starts at the end of initComponents, and the closing listener stops
 * the browse and the latest resolve.
 */
package de.dalsavik.jtrak.gui;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.ResolveListener;
import com.apple.dnssd.TXTRecord;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.BonjourDevice;
import de.dalsavik.jtrak.persistence.ie.exportTrak.ExportTrakWriter;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SynchronizationDialog extends JDialog implements BrowseListener, ResolveListener
{

	private JScrollPane		scrollpaneIPhones;

	private DefaultListModel			modelIPhones;

	private JList				listIPhones;

	private JButton			buttonSynchronize;

	private JLabel				labelIPhones;

	private DNSSDService		browser;

	private DNSSDService		resolver;

	/**
	 * Kept index-aligned with modelIPhones, so a list selection index picks the matching device
	 * here.
	 */
	private Vector<BonjourDevice>	vectorServiceDiscovered;

	/**
	 * Entries hold only FQDN, host and port and are appended in resolve order, which need not
	 * match discovery order. For that reason they are looked up by FQDN, not by index.
	 */
	private Vector<BonjourDevice>	vectorServiceResolved;

	/**
	 * Set by the synchronize button to the resolved entry whose FQDN matches the selection, or to
	 * null when there is none.
	 */
	private BonjourDevice	bdResolved;

	/** Creates new form SynchronizationDialog */
	public SynchronizationDialog(Frame owner)
	{
		// Because the dialog is modal, setVisible in this constructor blocks until the dialog is
		// closed.
		super(owner, true);
		initComponents();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private void initComponents()
	{

		setTitle(Resources.getString("sync.title"));
		vectorServiceDiscovered = new Vector<BonjourDevice>();
		vectorServiceResolved = new Vector<BonjourDevice>();

		Container cp = getContentPane();
		// With a null layout, each component is placed by its setBounds call.
		cp.setLayout(null);
		labelIPhones = new JLabel("iPhones");
		cp.add(labelIPhones).setBounds(5, 5, 100, 15);
		modelIPhones = new DefaultListModel();
		listIPhones = new JList(modelIPhones);
		listIPhones.setBorder(BorderFactory.createLineBorder(Color.gray));
		listIPhones.addListSelectionListener(new ListSelectionListener()
		{

			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// The button is enabled only while an entry is selected; index -1 means nothing is
				// selected.
				if (listIPhones.getSelectedIndex() == -1)
				{
					buttonSynchronize.setEnabled(false);
				}
				else
				{
					buttonSynchronize.setEnabled(true);
				}
			}
		});
		scrollpaneIPhones = new JScrollPane(listIPhones);
		cp.add(scrollpaneIPhones).setBounds(5, 25, 290, 100);
		bdResolved = null;
		buttonSynchronize = new JButton(Resources.getString("sync.txt.synchronize"));
		buttonSynchronize.setEnabled(false);
		buttonSynchronize.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				BonjourDevice bdDiscovered = (BonjourDevice) vectorServiceDiscovered.get(listIPhones.getSelectedIndex());
				// Stops at the first resolved entry whose FQDN equals the selected device's FQDN;
				// without one the selected device is not resolved yet and nothing is sent.
				bdResolved = null;
				for (int i = 0; i < vectorServiceResolved.size(); i++)
				{
					BonjourDevice candidate = (BonjourDevice) vectorServiceResolved.elementAt(i);
					if (bdDiscovered.getFQDN().equals(candidate.getFQDN()))
					{
						bdResolved = candidate;
						break;
					}
				}
				if (bdResolved == null)
				{
					return;
				}
				System.out.println("service: " + bdDiscovered.getService());
				System.out.println("name:    " + bdDiscovered.getName());
				System.out.println("fqdn:    " + bdResolved.getFQDN());
				System.out.println("host:    " + bdResolved.getHost());
				System.out.println("port:    " + bdResolved.getPort());

				new ExportTrakWriter();
				String result = "";

				// Socket.connect without a timeout blocks the calling event thread until the
				// connection succeeds or fails.
				SocketAddress addr = new InetSocketAddress(bdResolved.getHost(), bdResolved.getPort());
				Socket socket = new Socket();
				try
				{
					socket.connect(addr);
					OutputStream os = socket.getOutputStream();
					// The written text is encoded as UTF-8 before it reaches the socket stream.
					OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
					System.out.println(result);
					osw.write(result);
					osw.flush();
					socket.close();
				}
				catch (IOException exception)
				{
					exception.printStackTrace();
				}
			}

		});
		cp.add(buttonSynchronize);
		cp.add(buttonSynchronize).setBounds(5, 130, 150, 30);

		setSize(new Dimension(300, 200));
		setResizable(false);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// browser or resolver may not have been started
				if (browser != null)
				{
					browser.stop();
				}
				if (resolver != null)
				{
					resolver.stop();
				}
			}
		});

		// Both fields are null before startDiscover, so the closing listener skips any operation
		// that never started.
		browser = null;
		resolver = null;
		startDiscover();
	}

	public void windowClosed(WindowEvent e)
	{
		resolver.stop();
		browser.stop();
		System.out.println("stopped");
	}

	public void windowClosing(WindowEvent e)
	{
		System.out.println("jo");
	}

	private void startDiscover()
	{
		try
		{
			// DNSSD.browse reports results asynchronously through serviceFound and serviceLost on
			// this object. If it throws, browser stays null.
			browser = DNSSD.browse("_iTrakSyncService._tcp", this);
		}
		catch (DNSSDException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called when a browse or resolve operation fails. It prints the error code and ends the whole
	 * JVM with status -1.
	 */
	public void operationFailed(DNSSDService service, int errorCode)
	{
		System.out.println("Browse failed " + errorCode);
		System.exit(-1);
	}

	/**
	 * Starts a resolve for each found service, then records the service with a full name built
	 * from name, type and domain. If building the name fails, the FQDN is null. Adding to the
	 * vector and the list model together keeps their indices aligned.
	 */
	public void serviceFound(DNSSDService browser, int flags, int ifIndex, String name, String regType, String domain)
	{
		startResolve(name, domain);
		String fqdn = null;
		try
		{
			fqdn = DNSSD.constructFullName(name, regType, domain);
		}
		catch (DNSSDException e)
		{
			e.printStackTrace();
		}
		vectorServiceDiscovered.add(new BonjourDevice(browser, name, fqdn));
		modelIPhones.addElement(name);
	}

	/**
	 * Removes the lost service from both vectors by comparing FQDNs, and removes the same index
	 * from the list model to keep it aligned. The button is disabled once the list is empty.
	 */
	public void serviceLost(DNSSDService browser, int flags, int ifIndex, String name, String regType, String domain)
	{
		for (int i = 0; i < vectorServiceDiscovered.size(); i++)
		{
			BonjourDevice bd = (BonjourDevice) vectorServiceDiscovered.elementAt(i);
			String fqdn = null;
			try
			{
				fqdn = DNSSD.constructFullName(name, regType, domain);
			}
			catch (DNSSDException e)
			{
				e.printStackTrace();
			}
			if (bd.getFQDN().equals(fqdn))
			{
				vectorServiceDiscovered.remove(i);
				modelIPhones.remove(i);
			}
		}

		for (int i = 0; i < vectorServiceResolved.size(); i++)
		{
			BonjourDevice bd = (BonjourDevice) vectorServiceResolved.elementAt(i);
			String fqdn = null;
			try
			{
				fqdn = DNSSD.constructFullName(name, regType, domain);
			}
			catch (DNSSDException e)
			{
				e.printStackTrace();
			}
			if (bd.getFQDN().equals(fqdn))
			{
				vectorServiceResolved.remove(i);
			}
		}

		if (modelIPhones.size() == 0)
		{
			buttonSynchronize.setEnabled(false);
		}
	}

	private void startResolve(String name, String domain)
	{
		try
		{
			// Flags 0 and interface index 0 ask for a resolve on any interface. Each call replaces
			// the previous DNSSDService held in resolver.
			resolver = DNSSD.resolve(0, 0, name, "_iTrakSyncService._tcp", domain, this);
		}
		catch (DNSSDException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only the FQDN, host and port are used later, so the service reference is null and the name
	 * is empty.
	 */
	public void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord)
	{
		BonjourDevice bd = new BonjourDevice(null, "", fullName);
		bd.setHost(hostName);
		bd.setPort(port);
		vectorServiceResolved.add(bd);
	}
}
