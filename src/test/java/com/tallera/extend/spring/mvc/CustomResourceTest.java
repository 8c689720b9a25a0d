/*
 * Runs Spring MVC on a mock servlet context rooted at classpath:web, with two resource handlers on
 * the same /page/ location. One handler uses CustomResourceResolver and the other
 * CustomResourceTransformer.INSTANCE, both with caching off. The test fetches a full page and a
 * fragment through each prefix and compares body and Content-Length exactly, so both paths must
 * insert the same markup.
 */
package com.tallera.extend.spring.mvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Spring MVC serves web/page/index.html through the resolver ("/r/**") and through the
 * transformer ("/t/**"); both add the hidden token input before &lt;/body&gt;.
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration("classpath:web")
@ContextConfiguration(classes = CustomResourceTest.Mvc.class)
public class CustomResourceTest {

	@Configuration
	@EnableWebMvc
	static class Mvc implements WebMvcConfigurer {
		@Override
		public void addResourceHandlers(ResourceHandlerRegistry registry) {
			// resourceChain(false) turns off the chain's cache, so each request runs the resolver
			// or transformer afresh.
			registry.addResourceHandler("/r/**").addResourceLocations("/page/").resourceChain(false).addResolver(new CustomResourceResolver());
			registry.addResourceHandler("/t/**").addResourceLocations("/page/").resourceChain(false).addTransformer(CustomResourceTransformer.INSTANCE);
		}
	}

	@Autowired
	WebApplicationContext wac;
	MockMvc mvc;

	@Before
	public void setUp() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
	}

	@Test
	public void htmlGetsHiddenTokenInput() throws Exception {
		// The expected input is a fixed string, the same on every request and for both handlers.
		String input = "<input name=\"hiddenToken\" type=\"hidden\" value=\"1AB01826F590A1829E65CBD23CCE8D53\"></input>";
		String html = "<html><head><title>t</title></head><body><p>hi</p>" + input + "</body></html>\n";
		// a page without </body> gets the input at its end
		String part = "<p>part</p>\n" + input;
		for (String prefix : new String[] { "/r/", "/t/" }) {
			mvc.perform(get(prefix + "index.html")).andExpect(content().string(html))
					.andExpect(header().string("Content-Length", String.valueOf(html.getBytes(StandardCharsets.UTF_8).length)));
			mvc.perform(get(prefix + "part.html")).andExpect(content().string(part))
					.andExpect(header().string("Content-Length", String.valueOf(part.length())));
		}
	}
}
