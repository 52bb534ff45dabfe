/*
 * Carries out one remote call for a Java method. It checks the calling thread and the method's
 * annotations, encodes the arguments with a fresh request id, and sends them through RpcTransport
 * over the channel's session. It then decodes the reply into the method's generic return type. The
 * result passes through a per-thread holder, so callers on different threads do not see each
 * other's values.
 */
package com.rpc.invoke;

import android.os.Looper;

import com.rpc.client.core.transport.invoke.codec.RpcRequestPayload;
import com.rpc.client.core.transport.invoke.codec.RpcResponsePayload;
import com.rpc.client.core.transport.invoke.codec.Serializer;
import com.rpc.common.api.meta.annotation.RpcOneway;
import com.rpc.common.api.meta.annotation.RpcOperation;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class RpcInvoker
{
    private static final ThreadLocal<Object>                  resultHolder = new ThreadLocal<Object>();
    private static final ThreadLocal<Map<String, Object>>     extrasHolder = new ThreadLocal<Map<String, Object>>();
    private RpcChannel                                        channel;
    private byte                                              state        = 0;
    private AtomicInteger                                     requestId;
    

    public RpcInvoker(RpcChannel channel)
    {
        this.channel = channel;
        requestId = new AtomicInteger();
    }
    
    public final Object invoke(Method method, Object[] parameters)
    {
        
    	boolean mainflat = false;
    	// Calls from the Android main thread are rejected with IllegalThreadStateException; a
    	// thread without a Looper counts as a background thread.
    	if ((Looper.myLooper() != null) && (Looper.myLooper() == Looper.getMainLooper())){
    		mainflat = true;
		}
    
    	if(mainflat){
    		throw new IllegalThreadStateException("can't in main thread call rpc .");
    	}
    	
        RpcOperation rpcOperation = method.getAnnotation(RpcOperation.class);
        // A method marked @RpcOneway is handed to the transport with the oneway flag set.
        RpcOneway oneway = method.getAnnotation(RpcOneway.class);
        boolean isOneway = false;
        if(null!=oneway){
        	isOneway = true;
        }
        Type type = method.getGenericReturnType();
        method.getAnnotations();
        // Both holders are cleared first, so a value left by an earlier call on this thread is
        // never returned.
        resultHolder.set(null);
        extrasHolder.set(null);
        if (rpcOperation == null)
        {
            throw new IllegalStateException("OperationType must be set.");
        }
        String _operationType = rpcOperation.value();
        // Ids count up per invoker starting at 1: the first call gets 1 and the next gets 2.
        int _requestId = requestId.incrementAndGet();
        try
        {
            if (state == 0)
            {
                
                // rpc request payload encode.
                Serializer request = new RpcRequestPayload(_requestId, _operationType, parameters);
                if (extrasHolder.get() != null)
                {
                    request.addExtras(extrasHolder.get());
                }
                byte[] requestData = request.encode();
                RpcTransport httpTransport = new RpcTransport(channel.getInvokeSession(), method, _requestId, _operationType, requestData,isOneway);
                byte[] responseData = (byte[]) httpTransport.execute();
                extrasHolder.set(null);
                // response decoder
                RpcResponsePayload responseDecoder = new RpcResponsePayload(type, responseData);
                Object response = responseDecoder.decode();
                
                // For a void method the holder stays null, so invoke returns null.
                if(type != void.class){
                	resultHolder.set(response);
                }
            }
        }
        catch (RpcException e)
        {
            // An RpcException leaves tagged with the operation name; other exceptions pass through
            // unchanged.
            e.setOperationType(_operationType);
            throw e;
        }
        return resultHolder.get();
    }
}
