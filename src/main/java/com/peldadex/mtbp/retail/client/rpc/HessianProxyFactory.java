/*
 * Keeps a service interface and URL and, on each create() call, builds a new Hessian library
 * factory bound to the interface's class loader and asks it for a proxy.
 */
package com.peldadex.mtbp.retail.client.rpc;

import java.net.MalformedURLException;

import com.caucho.hessian.client.HessianRuntimeException;

/**
 * Hessian 服务代理工厂：new HessianProxyFactory(接口, 地址).create() 得到远程服务的代理。
 */
public class HessianProxyFactory {

	private final Class<?> api;
	private final String url;

	public HessianProxyFactory(Class<?> api, String url) {
		this.api = api;
		this.url = url;
	}

	/**
	 * 创建代理。代理类与反序列化都用接口所在的类加载器（OSGi 下线程上下文类加载器看不到本 bundle 的类）。
	 * 地址格式错误时抛出 HessianRuntimeException（有的调用处不处理受检异常）。
	 */
	public Object create() {
		try {
			return new com.caucho.hessian.client.HessianProxyFactory(api.getClassLoader()).create(api, url);
		} catch (MalformedURLException e) {
			throw new HessianRuntimeException(e);
		}
	}
}
