package org.torraro.boot.admin.bus.publisher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.data.redis.connection.Message;
import org.springframework.data.redis.connection.MessageListener;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the framework's notice bus, on a Redis channel. A call on a publisher is
 * sent as JSON (the interface, the method, each argument with its class and fields); every other instance hands it
 * to its receivers of that interface.
 */
public class NoticeBus implements MessageListener, InitializingBean, DisposableBean {

    public static final String BEAN_NAME = "torraroNoticeBus";
    private static final String CHANNEL = "torraro:admin:bus:notice";
    private static final Logger LOGGER = LoggerFactory.getLogger(NoticeBus.class);

    private final String instanceId = UUID.randomUUID().toString();
    private final ObjectMapper objectMapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private final Map<Class<?>, String[]> packages = new ConcurrentHashMap<>();
    private final StringRedisTemplate redisTemplate;
    private final RedisMessageListenerContainer container = new RedisMessageListenerContainer();
    private final ListableBeanFactory beanFactory;

    public NoticeBus(RedisConnectionFactory connectionFactory, ListableBeanFactory beanFactory) {
        this.redisTemplate = new StringRedisTemplate(connectionFactory);
        this.container.setConnectionFactory(connectionFactory);
        this.beanFactory = beanFactory;
    }

    @Override
    public void afterPropertiesSet() {
        container.addMessageListener(this, new ChannelTopic(CHANNEL));
        container.afterPropertiesSet();
        container.start();
    }

    @Override
    public void destroy() throws Exception {
        container.destroy();
    }

    Object publisher(Class<?> publisher, String[] receiverPackages) {
        packages.put(publisher, receiverPackages);
        return Proxy.newProxyInstance(publisher.getClassLoader(), new Class<?>[]{publisher}, new Publisher(publisher));
    }

    private void send(Class<?> publisher, Method method, Object[] args) {
        ObjectNode notice = objectMapper.createObjectNode()
                .put("sender", instanceId).put("publisher", publisher.getName()).put("method", method.getName());
        ArrayNode arguments = notice.putArray("args");
        for (Object arg : args == null ? new Object[0] : args) {
            arguments.addObject().put("type", arg == null ? null : arg.getClass().getName()).set("value", objectMapper.valueToTree(arg));
        }
        redisTemplate.convertAndSend(CHANNEL, notice.toString());
    }

    @Override
    public void onMessage(Message message, byte[] pattern) {
        try {
            JsonNode notice = objectMapper.readTree(new String(message.getBody(), StandardCharsets.UTF_8));
            if (instanceId.equals(notice.path("sender").asText())) {
                return;
            }
            ClassLoader classLoader = ClassUtils.getDefaultClassLoader();
            Class<?> publisher = ClassUtils.forName(notice.path("publisher").asText(), classLoader);
            List<Object> args = new ArrayList<>();
            for (JsonNode arg : notice.path("args")) {
                args.add(arg.path("type").isNull() ? null
                        : objectMapper.treeToValue(arg.path("value"), ClassUtils.forName(arg.path("type").asText(), classLoader)));
            }
            Method method = Arrays.stream(publisher.getMethods())
                    .filter(m -> m.getName().equals(notice.path("method").asText()) && m.getParameterCount() == args.size())
                    .findFirst().orElseThrow(() -> new IllegalStateException("no method for notice " + notice));
            for (Object receiver : beanFactory.getBeansOfType(publisher).values()) {
                if (isReceiver(publisher, receiver)) {
                    ReflectionUtils.invokeMethod(method, receiver, args.toArray());
                }
            }
        } catch (Exception e) {
            LOGGER.error("notice cannot be received", e);
        }
    }

    private boolean isReceiver(Class<?> publisher, Object bean) {
        if (Proxy.isProxyClass(bean.getClass()) && Proxy.getInvocationHandler(bean) instanceof Publisher) {
            return false;
        }
        String[] receiverPackages = packages.getOrDefault(publisher, new String[0]);
        String name = AopUtils.getTargetClass(bean).getName();
        return receiverPackages.length == 0 || Arrays.stream(receiverPackages).anyMatch(p -> name.startsWith(p + "."));
    }

    private final class Publisher implements InvocationHandler {
        private final Class<?> publisher;

        private Publisher(Class<?> publisher) {
            this.publisher = publisher;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (ReflectionUtils.isObjectMethod(method)) {
                return ReflectionUtils.invokeMethod(method, this, args);
            }
            send(publisher, method, args);
            return null;
        }
    }
}
