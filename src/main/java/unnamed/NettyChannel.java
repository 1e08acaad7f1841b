/*
 * Interface that adds no members to Netty's Channel contract.
 */
package unnamed;

import io.netty.channel.Channel;

public interface NettyChannel extends Channel {
}
