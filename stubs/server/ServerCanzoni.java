// Stand-in for the songs server behind Controller.aggDatabaseWeb, which can't be had here.
// It answers GET /mobile/ultrasnapoli/aggdb.php?n=N, also as an HTTP proxy (the app reaches it through
// -Dhttp.proxyHost and -Dhttp.proxyPort), with the songs of its data file (id 200-499, one a line:
// id TAB link TAB titolo TAB testo) that a client holding the first N of them lacks; nothing when it lacks none.
// Start: java stubs/server/ServerCanzoni.java PORT [data file, stubs/server/canzoni.tsv by default]
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class ServerCanzoni
{
	public static HttpServer avvia(int porta, final Path file) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
		server.createContext("/mobile/ultrasnapoli/aggdb.php", scambio ->
		{
			List<String> canzoni = Files.readAllLines(file, StandardCharsets.UTF_8);
			int n = Integer.parseInt(scambio.getRequestURI().getQuery().replaceAll(".*\\bn=(\\d+).*", "$1"));
			StringBuilder risposta = new StringBuilder();
			for(String canzone : canzoni.subList(Math.min(n, canzoni.size()), canzoni.size()))
			{
				risposta.append(canzone).append('\n');
			}
			byte[] corpo = risposta.toString().getBytes(StandardCharsets.UTF_8);
			scambio.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			scambio.sendResponseHeaders(200, corpo.length == 0 ? -1 : corpo.length);
			try(OutputStream os = scambio.getResponseBody())
			{
				os.write(corpo);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException
	{
		Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/canzoni.tsv");
		HttpServer server = avvia(Integer.parseInt(args[0]), file);
		System.out.println("Server delle canzoni su 127.0.0.1:" + server.getAddress().getPort() + " da " + file);
	}
}
