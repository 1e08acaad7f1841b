/*
 * Stand-in for cling's Android UPnP configuration (org.fourthline.cling.android), which jUPnP does
 * not ship: jUPnP's default configuration held to one address of this device. Its sockets are
 * bound to that address, multicast goes out on that address's interface only, and each service
 * has an HTTP server of its own (jUPnP's Jetty container is one per process).
 */
package org.jupnp.android;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.DatagramIOConfigurationImpl;
import org.jupnp.transport.impl.DatagramIOImpl;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.DatagramIO;
import org.jupnp.transport.spi.DatagramProcessor;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

public class AndroidUpnpServiceConfiguration extends DefaultUpnpServiceConfiguration {
    private final InetAddress address;

    /** address: the device's own address, the only one UPnP uses (an address of no interface: none). */
    public AndroidUpnpServiceConfiguration(InetAddress address) {
        super(0, 0, false);
        this.address = address;
    }

    @Override
    protected NetworkAddressFactory createNetworkAddressFactory(int streamListenPort, int multicastResponsePort) {
        return new NetworkAddressFactoryImpl(streamListenPort, multicastResponsePort) {
            @Override
            protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
                return iface.isUp() && iface.equals(NetworkInterface.getByInetAddress(address));
            }

            @Override
            protected boolean isUsableAddress(NetworkInterface iface, InetAddress candidate) {
                return candidate.equals(address);
            }
        };
    }

    @Override
    public DatagramIO createDatagramIO(NetworkAddressFactory networkAddressFactory) {
        return new DatagramIOImpl(new DatagramIOConfigurationImpl()) {
            @Override
            public synchronized void init(InetAddress bindAddress, int bindPort, Router router, DatagramProcessor processor) throws InitializationException {
                super.init(bindAddress, bindPort, router, processor);
                try {
                    socket.setInterface(bindAddress);
                } catch (Exception e) {
                    throw new InitializationException("multicast interface " + bindAddress, e);
                }
            }
        };
    }

    @Override
    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
        return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new JettyContainer(), networkAddressFactory.getStreamListenPort()));
    }

    /** One Jetty server for one UPnP service. */
    static class JettyContainer implements ServletContainerAdapter {
        private final Server server = new Server();

        @Override
        public void setExecutorService(ExecutorService executorService) {
        }

        @Override
        public int addConnector(String host, int port) {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            server.addConnector(connector);
            try {
                connector.open();
            } catch (Exception e) {
                throw new RuntimeException("UPnP HTTP server on " + host + ":" + port, e);
            }
            return connector.getLocalPort();
        }

        @Override
        public void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            handler.setContextPath(contextPath);
            handler.addServlet(new ServletHolder(servlet), "/*");
            server.setHandler(handler);
        }

        @Override
        public synchronized void startIfNotRunning() {
            try {
                if (!server.isStarted()) server.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public synchronized void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
